package com.zendavel.qsirch.models;

/**
 * One entry of a result's preview "info" list; no field of it is read.
 */
public class SearchPreviewInfo {
}
