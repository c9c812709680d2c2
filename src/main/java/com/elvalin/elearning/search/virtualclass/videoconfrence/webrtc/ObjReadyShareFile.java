package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

/**
 * A file waiting to be sent to a peer: the receiver id, the file's metadata and its local path.
 */
public class ObjReadyShareFile {
    private String id = "";
    private ObjMetadata objMetadata;
    private String pathFile = "";

    public void setId(String id) {
        this.id = id;
    }

    public ObjMetadata getObjMetadata() {
        return objMetadata;
    }

    public void setObjMetadata(ObjMetadata objMetadata) {
        this.objMetadata = objMetadata;
    }

    public String getPathFile() {
        return pathFile;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }
}
