/*
 * Supplies credential strings to CredentialsSource callers; the primary and secondary keys are
 * constants returned unchanged on every call.
 */
package BelviLin;

public class KeyProvider implements CredentialsSource {

	@Override
	public String getPrimaryKey() {
		return "opuVaZJiMWepqwXgAvuXhO/jNuVPG+K3AWaSstfS/l1ExhdE9WOewgKiHdExvJwQk0pgyFp/lo4bR599UaU82Q==";
	}

	@Override
	public String getSecondaryKey() {
		return "VgwkUGkthTIn7H6QAuMLMVCz47coTZC2Atfe9nKRD7FS5DYgaElSTHdQC/CM6RzI";
	}
}
