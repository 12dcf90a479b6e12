package com.telbevan.cmmnews;

/**
 * The type of DetailsScreen's unused imgLoaderSocket field.
 */
public class ImageLoaderSweetNSpicy {
}
