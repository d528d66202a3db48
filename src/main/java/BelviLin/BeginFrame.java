package BelviLin;

class BeginFrame extends AmqpOutcomeBase {
}
