package BelviLin;

class DetachFrame extends AmqpOutcomeBase {
}
