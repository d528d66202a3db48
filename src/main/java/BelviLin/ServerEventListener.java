/*
 * Listener for server messages. It takes reset and close signals and key-value pairs. It also
 * takes message, notice, alert, warning and failure callbacks that carry a number, source and
 * text, some with added details or a severity.
 */
package BelviLin;

/**
 * Interface that represents message handler.
 */
public interface ServerEventListener {
    void onReset();

    void onClose(String hover);

    void onPair(String paredStatement, String value);

    void onMessage(String number, String source, String msg);

    void onDetail(String number, String source, String msg, String details);

    void onEvent(String number, String source, int severity, String msg);

    /**
     * The only message callback that takes just a severity and text, with no number or source.
     */
    void onCode(int severity, String msg);

    /**
     * Carries the most fields of any callback, with two separate int values besides severity.
     */
    void onStatus(int severity, String source, int code, String target, String number, String tag, String msg, int i);

    void onNotice(String number, String source, String msg);

    void onAlert(String number, String source, String msg, String details);

    void onWarning(String number, String source, int severity, String msg);

    void onFailure(String number, String source, String msg);
}
