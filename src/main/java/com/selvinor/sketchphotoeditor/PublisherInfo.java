package com.selvinor.sketchphotoeditor;

/**
 * The plus sign stands for a space in the store search query.
 */
public class PublisherInfo {

	/* Publisher name used for the store search link */
	public static String publisherName = "Sample+Studio";
}
