/*
 * Parses and holds a DATABASE or USER target from a tokenizer: the kind, an optional IF ... EXISTS
 * flag, a name, and options. A USER gets one PASSWORD option from its IDENTIFIED BY clause. A
 * DATABASE gets a comma-separated list of name = value pairs. The options are looked up
 * case-insensitively by findOption and listed by getOptionNames, and clone builds a copy through
 * the no-argument constructor.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Statement node for a DATABASE or USER target with its options.
 */
final class CreateDatabaseOrUserStatement extends Node {
    private CreateTargetType type;
    private String name;
    private boolean ifExists;

    private ExpressionList<StatementOption> options;

    public CreateDatabaseOrUserStatement() {
        super(null);
        ifExists = false;
        options = new ExpressionList<StatementOption>();
    }

    /**
     * The first token read must be DATABASE or USER; otherwise a parse error naming the token and
     * its position is thrown.
     */
    public CreateDatabaseOrUserStatement(Tokenizer parseSession) throws Exception {
        super(null);
        ifExists = false;
        options = new ExpressionList<StatementOption>();

        Token token = parseSession.next();

        if (token.is("DATABASE")) {
            type = CreateTargetType.DATABASE;
        } else if (token.is("USER")) {
            type = CreateTargetType.USER;
        } else {
            throw parseSession.error(MessageFormatter.format("Unknown token {0} encountered during parsing at position {1}", token.text, parseSession.position()));
        }

        token = parseSession.next();
        // After IF, NOT is passed to accept and EXISTS to expect. The token after them becomes the
        // name, and ifExists is set, which isIfNotExists reports.
        if (token.is("IF")) {
            parseSession.accept("NOT"); parseSession.expect("EXISTS");
            token = parseSession.next();
            ifExists = true;
        }

        // Running out of tokens where the name belongs is a parse error rather than an empty name.
        if (token.isEnd()) {
            throw parseSession.error(MessageFormatter.format("Unknown token {0} encountered during parsing at position {1}", token.text, parseSession.position()));
        }
        name = token.text;

        if (type == CreateTargetType.USER) {
            StatementOption option = new StatementOption();
            option.name = "PASSWORD";

            token = parseSession.peek();
            // When an @ follows the name, it and the token after it are skipped, so only the part
            // before @ is kept as the name.
            if (token.text.equals("@")) {
                parseSession.next(); parseSession.next();
            }

            parseSession.expect("IDENTIFIED");
            parseSession.expect("BY");
            // The token after IDENTIFIED BY becomes the value of PASSWORD, the only option a USER
            // gets.
            option.value = parseSession.next().text;

            options.add(option);
        } else {
            // Pairs are read until the token after a value is not a comma. The loop body runs at
            // least once and expect requires the =, so at least one pair is needed.
            boolean stop = false;
            while (!stop) {
                StatementOption option = new StatementOption();

                token = parseSession.next();
                // VERSION is stored upper-cased whatever its input case; other names keep their
                // spelling, which findOption tolerates by comparing case-insensitively.
                if (StringUtils.equalsIgnoreCase("VERSION", token.text)) {
                    option.name = "VERSION";
                } else {
                    option.name = token.text;
                }

                parseSession.expect("=");
                token = parseSession.next();

                option.value = token.text;
                options.add(option);

                token = parseSession.peek();
                if (token.is(",")) {
                    parseSession.next();
                } else {
                    stop = true;
                }
            }
        }
    }

    public boolean isIfNotExists() {
        return ifExists;
    }

    public CreateTargetType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first option whose name matches key ignoring case, or null when none matches.
     */
    public StatementOption findOption(String key) {
        for (StatementOption i : options) {
            if (StringUtils.equalsIgnoreCase(i.name, key)) {
                return i;
            }
        }
        return null;
    }

    public List<String> getOptionNames() {
        List<String> names = new ArrayList<String>();
        for (StatementOption i : options) {
            names.add(i.name);
        }
        return names;
    }

    @Override
    public void accept(Visitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        // Fields are copied one by one onto an instance from the no-argument constructor, which
        // needs no tokenizer.
        CreateDatabaseOrUserStatement statement = new CreateDatabaseOrUserStatement();
        statement.type = type;
        statement.name = name;
        statement.ifExists = ifExists;
        statement.options = (ExpressionList<StatementOption>) options.clone();
        return statement;
    }
}
