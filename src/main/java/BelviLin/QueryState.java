package BelviLin;

enum QueryState {
	Busy, Idle
}
