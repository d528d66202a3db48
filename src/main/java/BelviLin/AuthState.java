package BelviLin;

enum AuthState
{
	/**
	 * Idle state. No authentication process is in progress.
	 */
	Idle,

	/**
	 * Scramble data has been sent.
	 */
	SentScramble,

	AuthSwitch,

	/**
	 * Authenticated.
	 */
	Authenticated

}
