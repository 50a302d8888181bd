package com.nornetor.c.l.effect;

public class EntityTemplate {
}
