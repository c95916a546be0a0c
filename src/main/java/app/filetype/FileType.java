/*
 * Two constants naming the kinds of file, images and pdf.
 */
package app.filetype;

public enum FileType {images,pdf}
