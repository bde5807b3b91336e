package com.braveren.coloringlib.model;

/**
 * The plain picture model, for callers that need no extra fields.
 */
public class ImageModelDefault extends ImageModel {
}
