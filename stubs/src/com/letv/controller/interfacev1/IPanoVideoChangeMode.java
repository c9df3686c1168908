/*
 * Stand-in for the LeCloud skin's panorama mode listener (com.letv.controller.interfacev1.IPanoVideoChangeMode).
 * The app only passes it along, so it has no methods.
 */
package com.letv.controller.interfacev1;

public interface IPanoVideoChangeMode {
}
