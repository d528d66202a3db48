package BelviLin;

class AttachFrame extends AmqpOutcomeBase {
}
