/*
 * A one-argument property reference: its accessor comes from its resolved target, computeTarget
 * resolves it through ReflectionLookup and returns itself, and invoke forwards to get.
 */
package com.xy.common.xysdk;

public abstract class AbstractCallableBase extends PropertyRef implements SingleArgProperty {
    @Override
    public SingleArgProperty.Accessor accessor() {
        return ((SingleArgProperty) this.getTarget()).accessor();
    }

    @Override
    public ReflectedCallable computeTarget() {
        ReflectionLookup.resolveProperty(this);
        return this;
    }

    @Override
    public Object invoke(Object receiver) {
        return this.get(receiver);
    }
}
