package e.b.a.h

/** A shared element of a route transition: the receiver type of TransitionWrapper's blocks, which name no member. */
class SharedElement
