package unit;

public final class Unit {
  /**
   * Sole instance; the private constructor blocks any other.
   */
  public static final Unit INSTANCE = new Unit();

  private Unit() {
  }

  @Override
  public String toString() {
    return "kotlin.Unit";
  }
}
