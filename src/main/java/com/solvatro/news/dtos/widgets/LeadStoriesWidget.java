package com.solvatro.news.dtos.widgets;

/**
 * The lead stories of a template, shown as large rows.
 */
public class LeadStoriesWidget extends BigArticlesWidget {
}
