/*
 * Declares an empty final model class with no fields or methods.
 */
package app.image.sdk.core.model;

public final class ImageConfig {
}
