/*
 * Reports an error by appending the message through the base class and then emitting it at once.
 */
package BelviLin;

public class ErrorReporter extends ErrorReporterBase {

    public ErrorReporter(){
        this(null);
    }

    public ErrorReporter(ErrorSink sink){
        super(sink);
    }

    public void reportError(String message){
        this.append(message);
        this.emit();
    }
}
