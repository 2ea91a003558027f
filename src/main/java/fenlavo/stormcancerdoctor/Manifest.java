/*
 * Holds the app's JPush message permission name as a constant string, nested under permission.
 */
package fenlavo.stormcancerdoctor;

final public class Manifest {
  // Required permission="fenlavo.stormcancerdoctor.permission.JPUSH_MESSAGE" from the package "fenlavo.stormcancerdoctor".
  final public static class permission {
    final public static String JPUSH_MESSAGE="fenlavo.stormcancerdoctor.permission.JPUSH_MESSAGE";
  }
}
