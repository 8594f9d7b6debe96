/*
 * Declares an empty final holder class with no constants or members.
 */
package app.image.sdk.core.engine;

public final class ImageEngineConstants {

}
