package BelviLin;

public enum CreateTargetType {
	DATABASE, USER
}
