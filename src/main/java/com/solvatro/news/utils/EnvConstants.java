package com.solvatro.news.utils;

/**
 *
 * Environment based Constant values are specified here
 */
public interface EnvConstants {

    boolean CACHE_IMAGES = false;
    int LOG_LEVEL = 16;
    boolean LEAK_CANARY = false;

    boolean FABRIC = true;

}
