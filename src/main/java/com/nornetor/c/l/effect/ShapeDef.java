package com.nornetor.c.l.effect;

public class ShapeDef {
}
