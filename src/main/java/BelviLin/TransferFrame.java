package BelviLin;

class TransferFrame extends AmqpOutcomeBase {
}
