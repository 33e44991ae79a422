package com.mojang.serialization;

// Stand-in for Mojang's MapCodec: only the type, so generators can name their codec. The stand-in
// serializes nothing through codecs.
public final class MapCodec<A> {
}
