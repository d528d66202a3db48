package BelviLin;

import java.io.OutputStream;

public abstract class OutputChannel extends OutputStream {
}
