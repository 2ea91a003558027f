package fenlavo.stormcancerdoctor.runtimepermissions;

/**
 * Provides the state of a permission
 */
enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
