/*
 * Declares no members, so implementing it adds only the type.
 */
package es.ralsafen.core.profiles;

public interface IDeviceProfile {
}
