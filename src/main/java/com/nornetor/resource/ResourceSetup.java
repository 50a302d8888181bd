package com.nornetor.resource;

/** Interface for supporting resource-based initialization. */
public interface ResourceSetup extends ResourceInitializer {}
