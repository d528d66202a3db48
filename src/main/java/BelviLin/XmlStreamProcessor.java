/*
 * Parses XML in chunks pulled from one source, echoing each raw chunk to a capture file or buffer
 * when that is set up. drainPending picks the source: an input stream with bytes ready, then
 * channel input, then a file named by fileQueue or textQueue, then buffered text. Parser callbacks
 * pass through dispatchEvent and handleEvent into writeEvent. By default that sends the text to
 * the output stream, or else to the channel and an output file or the echo buffer, and notifies
 * the listener. The final chunk finishes the document, which closes file output and signals the
 * channel and listener.
 */
package BelviLin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class XmlStreamProcessor extends XmlParserBase {
    /**
     * Name of a file for drainPending to parse; writeToFile also prefers it as its capture target.
     */
    private TextBuffer fileQueue = new TextBuffer();
    /**
     * Opened as a file name by drainPending, and used as the capture target by writeToFile when
     * fileQueue is empty.
     */
    private TextBuffer textQueue = new TextBuffer();
    private TextBuffer outputFileQueue = new TextBuffer();
    /**
     * Collects raw input when writeToFile has no file name; drainPending parses it as text when no
     * other source has anything.
     */
    private TextBuffer bufferedText = new TextBuffer();
    /**
     * Receives written output always when there is neither an output stream nor an output file,
     * and otherwise only with recordEnabled.
     */
    private TextBuffer echoBuffer = new TextBuffer();

    /**
     * Passed to the listener with each output and on finish; reset sets it to -1.
     */
    private int sequence;
    private boolean writeEnabled;
    private boolean recordEnabled;
    private boolean flushEnabled;
    private boolean overwrite;
    /**
     * Characters parsed in the current document; zero marks the start, where a byte order mark is
     * skipped.
     */
    private long charCount;
    private XmlOutputListener listener;

    protected InputStream input = null;
    protected OutputStream output = null;

    private OutputStream outputFileStream = null;
    private OutputStream tempFileStream = null;

    /**
     * Applying reset here turns streaming, namespace processing and whitespace preservation on
     * from the start.
     */
    public XmlStreamProcessor(Object parent, Object source) {
        super(parent, source);
        try {
            reset();
        } catch (EngineException e) {
            // intentionally ignored
        }
    }

    public void setInput(InputStream input) throws EngineException {
        this.input = input;
    }

    /**
     * Decodes with the parser's encoding in 4096-char chunks, capturing each raw chunk before
     * parsing it. A final empty chunk then closes the capture file and finishes the document. Read
     * failures become error 305.
     */
    private void processStream(InputStream stream) {
        int length = 0;
        try {
            InputStreamReader reader = new InputStreamReader(stream, getEncoding());
            char[] buffer = new char[4096];
            while ((length = reader.read(buffer, 0, buffer.length)) > 0) {
                writeToFile(new String(buffer, 0, length), false);
                processChars(buffer, length, false);
            }
            writeToFile("", true);
            processChars(buffer, 0, true);
        } catch (IOException e) {
            throw new EngineException(e, 305, EngineException.describe(e));
        }
    }

    public String takeBufferedText() {
        return bufferedText.getValue();
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void enqueueText(String text) {
        textQueue.setValue(text);
    }

    public void enqueueBufferedText(String text) {
        bufferedText.setValue(text);
    }

    public void enqueueEcho(String text) {
        echoBuffer.setValue(text);
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    public void setFlushEnabled(boolean enabled) {
        flushEnabled = enabled;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setListener(XmlOutputListener listener) {
        this.listener = listener;
    }

    public void writeText(String text, boolean flush) {
        writeToFile(text, flush);
        writeChars(text, lengthOf(text), flush);
    }

    public void drainPending() {
        if (input != null) {
            int available = -1;
            try {
                available = input.available();
            } catch (IOException e) {
                // intentionally ignored
            }
            // Only a stream that reports bytes ready is read; if available fails or reports zero,
            // the other sources are tried instead.
            if (available > 0) {
                processStream(input);
                return;
            }
        }
        StreamChannel source = getChannel();
        // Channel input is used before the queued sources until the channel is marked input-done.
        if (source != null && source.hasInput() && !source.isInputDone()) {
            readFromSource();
        } else if (fileQueue.length() > 0) {
            readFile(fileQueue.getValue());
        } else if (textQueue.length() > 0) {
            readFile(textQueue.getValue());
        } else if (bufferedText.length() > 0) {
            // Buffered text is parsed as a whole document in one final call.
            writeChars(bufferedText.getValue(), bufferedText.length(), true);
        }
    }

    @Override
    public void reset() {
        // flushEnabled and overwrite are left as they are, while documentState, the listener and
        // the counters are cleared for a new document.
        super.reset();
        setProcessNamespaces(true);
        setPreserveWhitespace(true);
        setValidate(false);
        setStreamMode(true);
        sequence = -1;
        writeEnabled = true;
        recordEnabled = false;
        charCount = 0;
        listener = null;
        documentState = null;
    }

    private void writeChars(String text, int length, boolean flush) {
        char[] chars = text.toCharArray();
        // Only the first length characters of the array are parsed.
        processChars(chars, length, flush);
    }

    private void readFile(String filename) throws EngineException {
        int length = 0;
        BufferedReader reader = null;
        try {
            // Reads in 10000-char chunks and calls doEvents after each one. Read failures become
            // error 303, and the reader is closed in finally either way.
            reader = StreamUtil.openReader(new BufferedInputStream(new FileInputStream(filename)), getEncoding());
            char[] buffer = new char[10000];
            while ((length = reader.read(buffer, 0, buffer.length)) > 0) {
                processChars(buffer, length, false);
                doEvents();
            }
            processChars(buffer, 0, true);
        } catch (IOException e) {
            throw new EngineException(e, 303, "Could not parse XML file: " + EngineException.describe(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // intentionally ignored
                }
            }
        }
    }

    private void readFromSource() {
        StreamChannel source = getChannel();
        if (source == null) {
            return;
        }

        String text;
        // The loop ends only when fireTransfer sets done[0]. The input text is cleared before each
        // call, so text from a previous call is not read again.
        boolean[] done = new boolean[2];
        done[0] = false;
        while (!done[0]) {
            source.setInputText("");
            source.fireTransfer(-1, 1, done);
            text = source.getInputText();
            writeToFile(text, false);
            writeChars(text, lengthOf(text), false);
        }
        // Marking input done stops drainPending from reading the channel again. The empty flushing
        // calls then close the capture file and finish the document.
        source.setInputDone(true);
        writeToFile("", true);
        writeChars("", 0, true);
    }

    private void writeToFile(String text, boolean flush) {
        // Nothing is captured unless flushing is enabled or a file is queued.
        if (!flushEnabled && fileQueue.length() <= 0) {
            return;
        }

        String filename = fileQueue.length() > 0 ? fileQueue.getValue() : textQueue.getValue();
        if (lengthOf(filename) > 0) {
            try {
                // The stream opens on the first chunk and stays open across chunks. A flush closes
                // and clears it, so the next document reopens and truncates the file.
                if (tempFileStream == null) {
                    tempFileStream = new FileOutputStream(filename);
                }
                tempFileStream.write(StringEncoder.toBytes(text));
                tempFileStream.flush();
                if (flush && tempFileStream != null) {
                    try {
                        tempFileStream.close();
                    } catch (Exception ignored) {
                        // intentionally ignored
                    }
                    tempFileStream = null;
                }
            } catch (Exception e) {
                // On failure the stream is closed and cleared before error 607 is thrown, so a
                // later write reopens the file.
                try {
                    tempFileStream.close();
                } catch (Exception ignored) {
                    // intentionally ignored
                }
                tempFileStream = null;
                throw new EngineException(607, formatMessage("Failed to write XML to file \"{0}\": {1}.", filename, EngineException.describe(e)));
            }
        } else {
            bufferedText.append(text);
        }
    }

    @Override
    public void onCharacters(String text) {
        dispatchEvent(0, getParseSequence(), text, null, null);
    }

    @Override
    public void onStartPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void onEndPrefixMapping(String text) {
    }

    @Override
    public void onComment(String text) {
        dispatchEvent(4, getParseSequence(), text, null, null);
    }

    @Override
    public void onEvalEntity(String entity, StringBuffer value) {
    }

    @Override
    public void onStartElement(String text, String prefix, String namespace, boolean prefixed) {
        dispatchEvent(1, getParseSequence(), text, prefix, namespace);
    }

    @Override
    public void onEndElement(String text, String prefix, String namespace, boolean prefixed) {
        dispatchEvent(2, getParseSequence(), text, prefix, namespace);
    }

    @Override
    public void onProcessingInstruction(String text) {
        dispatchEvent(5, getParseSequence(), text, null, null);
    }

    @Override
    public void onIgnorableWhitespace(String text) {
        dispatchEvent(3, getParseSequence(), text, null, null);
    }

    @Override
    public void onSpecialSection(String text, String value) {
        dispatchEvent(6, getParseSequence(), text, value, null);
    }

    @Override
    public void onMeta(String text) {
        dispatchEvent(7, getParseSequence(), text, null, null);
    }

    @Override
    public void onError(int code, String description) {
    }

    /**
     * Event types passed by the callbacks above are 0 characters, 1 start element, 2 end element,
     * 3 ignorable whitespace, 4 comment, 5 processing instruction, 6 special section and 7 meta.
     * The default path writes only the text or name argument.
     */
    protected void dispatchEvent(int eventType, String parseSequence, String name, String prefix, String namespace) {
        handleEvent(eventType, parseSequence, name, prefix, namespace);
    }

    protected void handleEvent(int eventType, String parseSequence, String name, String prefix, String namespace) {
        writeEvent(eventType, name);
    }

    protected void processChars(char[] buffer, int length, boolean isEof) {
        int pos = 0;

        // skip a leading byte order mark at the start of the document
        if (charCount == 0 && length > 0 && buffer[0] == '\uFEFF') {
            pos++;
            length--;
        }

        // charCount returns to zero only in reset and closeFileOutput, so the mark is skipped only
        // at a document's start. A first chunk of 5 chars beginning with U+FEFF parses 4 chars
        // from offset 1.
        charCount += length;
        parse(buffer, pos, length);

        if (isEof) {
            // On the final chunk the document is finished, which also resets charCount for the
            // next one.
            finishDocument();
        }
    }

    protected void writeEvent(int eventType, String xml) {
        writeOutput(xml);
    }

    protected void finishDocument() {
        // The parse is finished before file output closes, so events from the last flush still
        // reach the output file.
        super.finishParse();
        closeFileOutput();

        StreamChannel source = getChannel();
        // An active channel output gets an empty transfer with done[0] true and is then
        // deactivated, so later writeOutput calls skip the channel.
        if (source != null && source.hasOutput() && source.isOutputActive()) {
            boolean[] done = new boolean[2];
            done[0] = true;
            source.setOutputText("");
            source.fireTransfer(-1, 2, done);
            source.setOutputActive(false);
        }

        if (listener != null) {
            listener.onFinished(sequence);
        }
    }

    protected void closeFileOutput() {
        if (outputFileStream != null) {
            try {
                outputFileStream.close();
            } catch (Exception ignored) {
                // intentionally ignored
            }
            outputFileStream = null;
        }
        charCount = 0;
    }

    protected void writeOutput(String text) {
        // When an output stream is set, it is the only destination; the channel and output file
        // are then not written.
        if (writeEnabled) {
            if (output != null) {
                try {
                    output.write(StringEncoder.toBytes(text));
                    output.flush();
                } catch (Exception e) {
                    throw new EngineException(607, formatError("Failed to write XML to output stream \"{0}\".", EngineException.describe(e)));
                }

                if (recordEnabled) {
                    echoBuffer.append(text);
                }
                return;
            } else {
                StreamChannel source = getChannel();
                if (source != null && source.hasOutput() && source.isOutputActive()) {
                    boolean[] done = new boolean[2];
                    done[0] = false;
                    source.setOutputText(text);
                    source.fireTransfer(-1, 2, done);
                }

                if (outputFileQueue.length() > 0) {
                    // Overwrite is checked only before the file is first opened: an existing file
                    // with overwrite off raises error 111.
                    if (outputFileStream == null && !isOverwrite() && new File(outputFileQueue.getValue()).exists()) {
                        throw new EngineException(111, "OutputFile already exists and Overwrite is False.");
                    }

                    try {
                        if (outputFileStream == null) {
                            outputFileStream = new FileOutputStream(outputFileQueue.getValue());
                        }
                        outputFileStream.write(StringEncoder.toBytes(text));
                        outputFileStream.flush();
                    } catch (Exception e) {
                        closeFileOutput();
                        throw new EngineException(607, formatMessage("Failed to write XML to file \"{0}\": {1}.", outputFileQueue.getValue(), EngineException.describe(e)));
                    }

                    if (recordEnabled) {
                        echoBuffer.append(text);
                    }
                } else {
                    // With no output file, the text goes to echoBuffer whether or not
                    // recordEnabled is set.
                    echoBuffer.append(text);
                }
            }
        }

        // The listener is notified even when writeEnabled is false.
        if (listener != null) {
            listener.onOutput(sequence, text);
        }
    }
}
