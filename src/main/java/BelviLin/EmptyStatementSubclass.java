package BelviLin;

class EmptyStatementSubclass extends StatementBase {
}
