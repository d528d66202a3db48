package BelviLin;

public class ComponentContainer {
}
