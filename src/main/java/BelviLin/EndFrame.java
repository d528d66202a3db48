package BelviLin;

class EndFrame extends AmqpOutcomeBase {
}
