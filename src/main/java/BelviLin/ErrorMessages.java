package BelviLin;

public class ErrorMessages extends Messages {
}
