package BelviLin;

public interface MetadataListener extends MetadataSink {}
