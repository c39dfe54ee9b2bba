package velmevio;

final class CarryState extends Record2
{
}
