package BelviLin;

class SaslInitFrame extends AmqpOutcomeBase {
}
