package BelviLin;

/** Registered in ConnectorSetup.settings; holds no state of its own. */
public class ApiCallLimiter {
}
