/*
 * Empty package-private final class that declares no fields or methods.
 */
package com.xk72.charles.model;

final class WebSocketEventSwitchMaps
{
}
