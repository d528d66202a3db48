package BelviLin;

public class AggregateUtils extends JoinUtil {
}
