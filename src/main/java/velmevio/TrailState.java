package velmevio;

final class TrailState extends Record2
{
}
