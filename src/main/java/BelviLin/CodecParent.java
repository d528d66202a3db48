package BelviLin;

interface CodecParent {
}
