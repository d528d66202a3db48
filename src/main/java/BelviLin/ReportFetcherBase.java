package BelviLin;

public class ReportFetcherBase extends DateValues {
}
