package BelviLin;

class SaslOutcomeFrame extends AmqpOutcomeBase {
}
