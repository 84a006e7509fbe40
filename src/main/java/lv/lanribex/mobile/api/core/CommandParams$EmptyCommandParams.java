package lv.lanribex.mobile.api.core;

/**
 * Adds nothing to CommandParams; EMPTY is an instance of it.
 */
final class CommandParams$EmptyCommandParams extends CommandParams {
}
