/*
 * Supplies the API key and secret as fixed string constants held in the class, so every call
 * returns the same value.
 */
package BelviLin;

public class CredentialsProvider implements CredentialsSource {
    
    @Override
    public String getApiKey() {

        return "barAnZRqumNQePjdYS/bFPr0IJrPDKV2oZOJ0Ykd6aePTFw5BiipeYgG/cQU78Vqz0LxxO38xB5/qd8RL5DY1g==";

    }

    @Override
    public String getApiSecret() {
  
        return "edWlh8aiES7RPO4aIBkPGltQMOLi3NG8Rg5wftYHp/El64zJCG/R5jDCWWqBDYHx";

    }
}
