/*
 * Concrete overlay service that uses the base behaviour unchanged.
 */
package com.ro.gameassistant.service;

public class FloatingViewService extends BaseFloatingViewService {
}
