package com.bravavik.android.bitops

/** 按位异或（b1 ^ b2） */
infix fun Byte.xorByte(other: Byte): Byte =
    (this.toInt() xor other.toInt()).toByte()

/** 按位或（s1 | s2） */
infix fun Short.orShort(other: Short): Short =
    (this.toInt() or other.toInt()).toShort()

/** 按位与（b1 & b2） */
infix fun Byte.andByte(other: Byte): Byte =
    (this.toInt() and other.toInt()).toByte()

/** 按位取反（~b） */
fun Byte.invByte(): Byte =
    this.toInt().inv().toByte()

/** 按位异或（s1 ^ s2） */
infix fun Short.xorShort(other: Short): Short =
    (this.toInt() xor other.toInt()).toShort()

/** 按位或（b1 | b2） */
infix fun Byte.orByte(other: Byte): Byte =
    (this.toInt() or other.toInt()).toByte()

/** 按位与（s1 & s2） */
infix fun Short.andShort(other: Short): Short =
    (this.toInt() and other.toInt()).toShort()

/** 按位取反（~s） */
fun Short.invShort(): Short =
    this.toInt().inv().toShort()
