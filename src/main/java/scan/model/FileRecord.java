/*
 * Serializable holder for one document, where originalFiles[k] and scannedFiles[k] describe page
 * k.
 */
package scan.model;

import java.io.Serializable;

public class FileRecord implements Serializable {
    public int id;
    public String fileName;
    public String createdDateTime;
    public String[] originalFiles;
    public String[] scannedFiles;
}
