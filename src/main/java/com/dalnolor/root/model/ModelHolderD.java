/*
 * Empty final class with no fields or methods; nothing can subclass it.
 */
package com.dalnolor.root.model;

public final class ModelHolderD {}
