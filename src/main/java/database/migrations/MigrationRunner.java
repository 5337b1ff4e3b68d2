package database.migrations;

/**
 * A link of the schema history. Given the version a database is at, it brings the database up to
 * the version this link stands for.
 */
public abstract class MigrationRunner {

    public abstract void migrateTo(int version);
}
