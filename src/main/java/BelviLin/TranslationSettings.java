package BelviLin;

/** Base of DelimiterSet. It holds no settings of its own, so copying from another set adds nothing here. */
public class TranslationSettings {
	protected void copySettings(TranslationSettings other) {
	}
}
