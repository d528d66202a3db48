package BelviLin;

public class MessageFormatter extends Messages {
}
