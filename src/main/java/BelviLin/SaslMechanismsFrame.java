package BelviLin;

class SaslMechanismsFrame extends AmqpOutcomeBase {
}
