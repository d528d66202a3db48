package BelviLin;

/** Base of the handle types (EmptyHandle). */
abstract class BaseHandle {
}
